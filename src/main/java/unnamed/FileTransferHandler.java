/*
 * Connects a FileTransfer engine to the rest of the app: the constructor creates the engine with
 * this object as its FileTransferCallback, and its callbacks become dialog activities, chat lines,
 * status-bar notifications and packets queued on the NativePacketQueue. sendCommand, which comes
 * from NativeExtensionListener, queues a reply packet and then restarts the engine's command
 * connection. The answer* methods pass the user's dialog replies back into the engine through
 * setChoice or setConfirm, and resetSession stops both engine threads. In demo mode the
 * notification callbacks do nothing.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import net.jallanor.anysupport.ui.DialogActivity;
import net.jallanor.anysupportMobile.bonabank.R;

import org.json.JSONException;
import org.json.JSONObject;

public class FileTransferHandler implements FileTransferCallback, NativeExtensionListener {
    private final short protocolVersion;
    private Context context;
    private RemoteControlConfig settings;
    private NativePacketQueue sender;
    private FileTransfer fileTransfer;
    private ChatManager chatManager;

    public FileTransferHandler(Context context, NativePacketQueue sender, ChatManager chatManager) {
        this.protocolVersion = 1;
        this.context = context;
        this.sender = sender;
        this.chatManager = chatManager;
        // The engine reports back through this object, so the FileTransferCallback methods below
        // are driven by it.
        this.fileTransfer = new FileTransfer(this);
        this.settings = RemoteControlConfig.getInstance();
    }

    /**
     * Asks settings to finish its activities first, then launches DialogActivity with the dialog
     * type, agent id, file count and both names as extras.
     */
    private void showDialogActivity(int dialogType, int fileCount, int agentId, String fileName1, String fileName2) {
        this.settings.finishAllActivities();
        Intent intent = new Intent(this.context, DialogActivity.class);
        // NEW_TASK is required when the context is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // CLEAR_TOP closes activities above an existing DialogActivity in its task, NO_HISTORY
        // drops the dialog from the stack once the user leaves it, and EXCLUDE_FROM_RECENTS keeps
        // its task out of the recents list.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        intent.putExtra("dialogType", dialogType);
        intent.putExtra("agentID", agentId);
        intent.putExtra("fileCount", fileCount);
        intent.putExtra("fileName1", fileName1);
        intent.putExtra("fileName2", fileName2);
        this.context.startActivity(intent);
    }

    @Override
    public void sendCommand(int command) {
        Packet packet = new Packet(command);
        byte type = (byte) 3;
        byte value = (byte) 1;
        packet.setTypedByte(type, value);
        this.sender.enqueue(packet);
        this.fileTransfer.stopCommandThread();
        this.fileTransfer.connect();
    }

    @Override
    public void pauseTransfer(boolean flag) {
        // Starts the engine's command thread whatever value flag has.
        this.fileTransfer.startCommandThread();
    }

    @Override
    public void stop() {
        // stop and reset both only close the dialogs tracked by settings; neither touches the
        // engine threads, which resetSession handles.
        this.settings.finishDialogs();
    }

    @Override
    public void reset() {
        this.settings.finishDialogs();
    }

    @Override
    public void showMessage(int type, int fileCount, String fileName) {
        // Messages with a single name reuse showDialog with an empty second name.
        this.showDialog(type, fileCount, fileName, "");
    }

    @Override
    public void showDialog(int type, int fileCount, String fileName1, String fileName2) {
        byte agentId = 1;
        // Maps engine message types to DialogActivity types: for example type 16 opens dialog 5
        // and 0x2710 (10000) opens dialog 6. A type not listed opens nothing, and the agent id
        // passed is always 1.
        switch(type) {
            case 3: {
                this.showDialogActivity(7, fileCount, agentId, fileName1, fileName2);
                break;
            }
            case 4: {
                this.showDialogActivity(10, fileCount, agentId, fileName1, fileName2);
                break;
            }
            case 5: {
                this.showDialogActivity(9, fileCount, agentId, fileName1, fileName2);
                break;
            }
            case 6: {
                this.showDialogActivity(8, fileCount, agentId, fileName1, fileName2);
                break;
            }
            case 16: {
                this.showDialogActivity(5, fileCount, agentId, fileName1, fileName2);
                break;
            }
            case 17: {
                this.showDialogActivity(3, fileCount, agentId, fileName1, fileName2);
                break;
            }
            case 0x2710: {
                this.showDialogActivity(6, fileCount, agentId, fileName1, fileName2);
                break;
            }
            case 20000: {
                this.showDialogActivity(4, fileCount, agentId, fileName1, fileName2);
                break;
            }
            default: {
                break;
            }
        }
    }

    @Override
    public void showFileMessage(int command, String name) {
        // Same as showSystemMessage with an empty new name, which only command 14 reads.
        this.showSystemMessage(command, name, "");
    }

    @Override
    public void showSystemMessage(int command, String name, String newName) {
        Packet packet;
        String message = "";
        JSONObject payload = new JSONObject();
        try {
            // Each known command picks a localized format string and a payload key. An unknown
            // command leaves message empty and payload as {}, yet both are still added to the chat
            // and sent.
            switch(command) {
                case 7: {
                    message = String.format(this.context.getResources().getString(R.string.system_message_file_down), name);
                    payload.put("filename", name);
                    break;
                }
                case 8: {
                    message = String.format(this.context.getResources().getString(R.string.system_message_file_up), name);
                    payload.put("filename", name);
                    break;
                }
                case 10: {
                    message = String.format(this.context.getResources().getString(R.string.system_message_remove_folder), name);
                    payload.put("DirectoryName", name);
                    break;
                }
                case 11: {
                    message = String.format(this.context.getResources().getString(R.string.system_message_remove_file), name);
                    payload.put("deleteFileName", name);
                    break;
                }
                case 12: {
                    message = String.format(this.context.getResources().getString(R.string.system_message_create_folder), name);
                    payload.put("name", name);
                    break;
                }
                case 13: {
                    message = String.format(this.context.getResources().getString(R.string.system_message_add_folder1), name);
                    payload.put("name", name);
                    break;
                }
                case 14: {
                    // Rename is the one case that fills two placeholders and two payload keys, old
                    // name first.
                    message = String.format(this.context.getResources().getString(R.string.system_message_change_name1), name, newName);
                    payload.put("renameOld", name);
                    payload.put("renameNew", newName);
                    break;
                }
                default: {
                    break;
                }
            }
        }
        catch(JSONException e) {
            // On a JSON failure nothing is added to the chat and no packet is queued.
            Logger.error("AnySupport", String.format("[FileTansfer] Show Message <command : %d><error : %s>", command, e.toString()));
            return;
        }

        // The chat line is added before the packet is built; the packet has id 1 and carries the
        // command and the payload JSON through setIdAndString.
        this.chatManager.addMessage(message);
        packet = new Packet(1);
        packet.setIdAndString(command, payload.toString());
        this.sender.enqueue(packet);
    }

    @Override
    public void notifyWithOption(String text, boolean flag, int value) {
        // Cancels any earlier transfer notification before posting the new one.
        if(!BrandUtil.isDemoMode()) {
            NotificationHelper.cancelFileTransferNotification(this.context);
            NotificationHelper.showFileTransferNotification(this.context, text, flag, value);
        }
    }

    @Override
    public void showNotification(int progress, boolean flag) {
        if(!BrandUtil.isDemoMode()) {
            NotificationHelper.updateFileTransferProgress(this.context, progress, flag);
        }
    }

    @Override
    public void notifyText(String title, String text, boolean flag) {
        if(!BrandUtil.isDemoMode()) {
            NotificationHelper.showFileTransferComplete(this.context, title, text, flag);
        }
    }

    @Override
    public void showFlag(boolean flag) {
        if(!BrandUtil.isDemoMode()) {
            NotificationHelper.showFileTransferFailed(this.context, flag);
        }
    }

    @Override
    public void toggleFlag(boolean flag) {
        if(!BrandUtil.isDemoMode()) {
            NotificationHelper.showFileTransferCancelled(this.context, flag);
        }
    }

    public void resetSession() {
        // Stops the command thread before the data thread.
        this.fileTransfer.stopCommandThread();
        this.fileTransfer.stopDataThread();
    }

    public void answerFileSend(boolean first, boolean second, int value) {
        // The four send and receive answers all forward the same three values to setChoice; which
        // dialog answered is not passed on.
        this.fileTransfer.setChoice(first, second, value);
    }

    public void answerFolderSend(boolean first, boolean second, int value) {
        this.fileTransfer.setChoice(first, second, value);
    }

    public void answerFileReceive(boolean first, boolean second, int value) {
        this.fileTransfer.setChoice(first, second, value);
    }

    public void answerFolderReceive(boolean first, boolean second, int value) {
        this.fileTransfer.setChoice(first, second, value);
    }

    public void answerCreateFolder(boolean enabled, String text) {
        // The four confirm answers forward only the enabled choice to setConfirm; the text
        // argument does not reach the engine.
        this.fileTransfer.setConfirm(enabled);
    }

    public void answerDeleteFile(boolean enabled, String text) {
        this.fileTransfer.setConfirm(enabled);
    }

    public void answerDeleteFolder(boolean enabled, String text) {
        this.fileTransfer.setConfirm(enabled);
    }

    public void answerRenameFile(boolean enabled, String text) {
        this.fileTransfer.setConfirm(enabled);
    }
}
