/*
 * Exercises the agent's access to the phone's external storage through the file and data channels
 * that channels() opens after a session. Each change the agent asks for first shows a confirmation
 * dialog. OK carries it out and sends the viewer a numbered reply, while cancel refuses it and
 * leaves the files untouched. The second test moves whole files both ways and checks their bytes,
 * the notifications and the view intent of a received file.
 */
package net.jallanor.anysupport.start;

import android.os.Environment;

import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class FileTransferTest extends PhoneCase {
    /**
     * Files are written here directly, so the agent's listings and transfers can be checked
     * against the real file system.
     */
    private final File storage = Environment.getExternalStorageDirectory();

    private void channels() throws Exception {
        session();
        // Opens the file channel, moves the agent into storage, then opens the data channel; the
        // waits give each step time before the next.
        run("agent files", "wait 300", "agent cd SDCARD", "agent data", "wait 500");
    }

    @Test
    public void theAgentBrowsesAndChangesFilesWithTheUsersConsent() throws Exception {
        Files.write(new File(storage, "note.txt").toPath(), "note".getBytes(StandardCharsets.UTF_8));
        channels();
        has(run("agent ls", "wait 200"), "note.txt (4 bytes)");
        has(run("agent mkdir helpfolder"), "Create the folder " + storage + "/helpfolder?");
        has(run("tap button_dialog_ok", "wait 200"), "mkdir: ok", "| 12: {\"name\":");
        assertTrue(new File(storage, "helpfolder").isDirectory());
        // above the top folder the agent stays there
        String[] up = new String[storage.toPath().getNameCount() + 4];
        // The array holds two more "cd .." steps than the storage path has name parts, then pwd,
        // then a return to SDCARD. For a path of three parts that is seven entries: five cd ..,
        // pwd, cd SDCARD. Climbing past the top must end at / with no failure.
        Arrays.fill(up, "agent cd ..");
        up[up.length - 2] = "agent pwd";
        up[up.length - 1] = "agent cd SDCARD";
        String top = run(up);
        has(top, "pwd: /\n");
        assertFalse(top, top.contains("failed"));
        // The dialog is asked for and then the phone is rotated, and the OK that follows must
        // still rename the file.
        has(run("agent rename note.txt renamed.txt", "rotate land"), "Rename note.txt (old) to renamed.txt (new)?");
        has(run("tap button_dialog_ok", "wait 200"), "rename: ok", "| 14: {\"renameOld\":");
        has(run("agent rm renamed.txt", "tap button_dialog_cancel", "wait 200"), "rm: refused");
        assertTrue(new File(storage, "renamed.txt").isFile());
        has(run("agent rmdir helpfolder", "tap button_dialog_ok", "wait 200"), "rmdir: ok", "| 10: {\"DirectoryName\":\"helpfolder\"}");
        assertFalse(new File(storage, "helpfolder").exists());
        has(run("agent filesize renamed.txt", "agent total", "wait 300"), "filesize: 4 bytes", "total: 4294967296 bytes");
        // a folder the agent adds through the data channel
        has(run("agent dmkdir " + storage + "/fromagent"), "Receive the folder " + storage + "/fromagent from the agent?");
        has(run("tap button_dialog_ok", "wait 200"), "dmkdir: ok", "| 13: {\"name\":");
    }

    @Test
    public void filesGoBothWaysWithNotificationsAndTheReceivedOneOpens() throws Exception {
        File sent = File.createTempFile("agent", ".txt");
        Files.write(sent.toPath(), "from the agent".getBytes(StandardCharsets.UTF_8));
        // overwritten whole
        Files.write(new File(storage, "note.txt").toPath(), "an older and longer note".getBytes(StandardCharsets.UTF_8));
        new File(storage, "photos").mkdir();
        channels();
        // a subfolder lists its parent
        has(run("agent cd photos", "agent ls", "wait 200"), "ls: \n    ../");
        // a refusal names the refused file, and the data channel goes on
        has(run("agent upload " + sent + " SDCARD/refused.txt", "tap button_dialog_cancel", "wait 300"), "upload: refused",
                "[notification] Receiving cancelled: refused.txt");
        assertFalse(new File(storage, "refused.txt").exists());
        has(run("agent upload " + sent + " SDCARD/note.txt"), "Receive the file note.txt from the agent?");
        has(run("tap button_dialog_ok", "wait 300"), "upload: 14 bytes sent", "| 8: {\"filename\":\"note.txt\"}", "[notification] File received: note.txt");
        assertArrayEquals(Files.readAllBytes(sent.toPath()), Files.readAllBytes(new File(storage, "note.txt").toPath()));
        // Tapping the received-file notification opens a view intent for the stored file.
        has(run("notification File received"), "opens android.intent.action.VIEW file://" + storage + "/note.txt");

        File back = File.createTempFile("back", ".txt");
        has(run("agent download SDCARD/note.txt " + back), "Send the file note.txt to the agent?");
        // The longer wait lets the download finish before its saved size is read.
        has(run("tap button_dialog_ok", "wait 1500"), "download: 14 bytes saved", "| 7: {\"filename\":\"note.txt\"}", "[notification] File sent: note.txt");
        assertArrayEquals(Files.readAllBytes(sent.toPath()), Files.readAllBytes(back.toPath()));
    }
}
