/*
 * Drives the app through PhoneCase script lines to check the chat: messages both ways, notices,
 * system lines, the saved chat list and the save-chat switch. Each run() call returns only what
 * was printed since the last call, so each assertion sees just its own lines.
 */
package net.jallanor.anysupport.start;

import org.junit.Test;

import java.util.ArrayList;

import unnamed.ChatContent;
import unnamed.RemoteControlConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ChatTest extends PhoneCase {

    /**
     * Ends the session from the agent's side, exits from the end screen, restarts the app and
     * opens the saved chat list from settings.
     */
    private String endAndOpenTheChatList() throws Exception {
        return run("agent end", "wait 300", "tap button_end_app_exit", "start", "tap button_intro_settings", "tap screen_option_settings_chatbtn");
    }

    @Test
    public void userAndAgentChatWithNoticesAndSystemMessages() throws Exception {
        session();
        String opened = run("agent chat hello from the agent");
        assertTrue(opened, opened.contains("text_chat_message: hello from the agent"));
        assertTrue(run("type chat_edit hi agent", "tap button_send").contains("[viewer] packet id -1 | chat \"hi agent\" type 0"));
        assertTrue(run("agent notice please wait").contains("[toast] please wait"));
        assertTrue(run("agent code 18").contains("text_chat_message: The agent started drawing."));
        ArrayList<ChatContent> log = RemoteControlConfig.getInstance().chatManager.getMessages();
        int[] types = new int[log.size()];
        for (int i = 0; i < types.length; i++) {
            types[i] = log.get(i).getType();
        }
        // The five entries follow the four events above in order, each kind getting its own type 1
        // to 4, and the last entry is type 1 again.
        assertEquals("[1, 2, 3, 4, 1]", java.util.Arrays.toString(types));
        assertTrue(run("back").contains("button_chat: Chat"));
    }

    @Test
    public void savedChatsAreListedOpenedAndDeleted() throws Exception {
        session();
        run("agent chat first line", "type chat_edit second line", "tap button_send", "agent end", "wait 300", "tap button_end_app_exit");
        session();
        String list = endAndOpenTheChatList();
        // The pattern needs two rows, one for each finished session, and the first row shows a
        // length of 1 to 9 seconds.
        assertTrue(list, list.matches("(?s).*row_chat_time: \\d\\d:\\d\\d:\\d\\d \\(00:00:0[1-9]\\).*row_chat_time.*"));
        String lines = run("tap row_chat_date:0");
        assertTrue(lines, lines.matches("(?s).*The session started\\..*first line.*second line.*"));
        assertTrue(run("back", "tap btn_chat_delete:0").contains("row_chat_date"));
        assertFalse(run("tap btn_deleteAll").contains("row_chat_date"));
    }

    @Test
    public void withSaveChatOffNothingIsStored() throws Exception {
        // Save-chat is switched off before any session, so the chat received later is never
        // listed.
        run("start", "grant", "overlay on", "tap button_intro_settings", "tap screen_option_settings_chatcheck", "back");
        session();
        run("agent chat not kept");
        assertFalse(endAndOpenTheChatList().contains("row_chat_date"));
    }
}
