/*
 * Turns incoming chat callbacks into timestamped ChatContent entries in an in-memory log and
 * forwards each one to the chat listener. Without a listener, a code-2 message opens the main
 * screen on its chat fragment instead. When chat saving is enabled, startChat inserts a title row
 * with placeholder times and endChat fills in the stop and elapsed times and writes the whole log.
 * Outgoing text goes out through sendToServer as a packet on the native queue.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import net.jallanor.anysupport.ui.MainActivity;
import net.jallanor.anysupportMobile.bonabank.R;

public class ChatManager implements MessageCallback {

    private NativePacketQueue sender = null;
    private Context context = null;
    private ChatDatabase chatDatabase = null;
    private RemoteControlConfig settings = null;
    private Handler handler = null;

    /**
     * Session log written by endChat. The flag values set here are 1 from addMessage, 4 from
     * onText, 2 for a code 0 from onCodeText, and any other code unchanged.
     */
    private ArrayList<ChatContent> messages = null;
    private ChatEventListener listener = null;

    public ChatManager(NativePacketQueue sender, Context context, Handler handler) {
        this.sender = sender;
        this.context = context;
        this.handler = handler;
        this.settings = RemoteControlConfig.getInstance();
        this.messages = new ArrayList<ChatContent>();
        this.chatDatabase = new ChatDatabase(this.context);
    }

    @Override
    public void onCodeText(int code, String message) {
        if (code == 0) {
            // Code 0 becomes 2, the code handleMessage uses to open the chat screen when no
            // listener is set.
            code = 2;
        }
        handleMessage(code, message);
    }

    @Override
    public void onText(String message) {
        addMessageEntry(message, 4);

        // Posted through the handler so the toast is shown on that handler's thread, since a Toast
        // needs a looper thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            }
        });

        if (listener != null) {
            listener.onChatEvent(4, message);
        }
    }

    @Override
    public void onCode(int code) {
        String message = null;

        // Only codes 16 to 21 map to system messages; any other code adds nothing.
        switch (code) {
            case 16:
                message = context.getResources().getString(R.string.system_message_request_screencapture);
                break;
            case 17:
                message = context.getResources().getString(R.string.system_message_draw_stop);
                break;
            case 18:
                message = context.getResources().getString(R.string.system_message_draw_start);
                break;
            case 19:
                message = context.getResources().getString(R.string.system_message_save_screen);
                break;
            case 20:
                message = context.getResources().getString(R.string.system_message_record_start);
                break;
            case 21:
                message = context.getResources().getString(R.string.system_message_record_stop);
                break;
        }

        if (message != null) {
            addMessage(message);
        }
    }

    public void setListener(ChatEventListener listener) {
        this.listener = listener;
    }

    public void sendToServer(String message, int type) {
        Packet packet = new Packet(-1);

        // The type is narrowed to a single byte, so only its low eight bits are sent.
        packet.setStringWithByte(message, (byte) type);

        sender.enqueue(packet);
    }

    public void addMessage(String message) {
        handleMessage(1, message);
    }

    public ArrayList<ChatContent> getMessages() {
        return this.messages;
    }

    public void addMessageEntry(String message, int direction) {
        ChatContent chatContent = new ChatContent(0, message, getCurrentTime(), direction, 0);
        this.messages.add(chatContent);
    }

    public void startChat() {
        try {

            if (settings.getSaveChat(context)) {

                String date = getCurrentDate();
                String time = getCurrentTime();
                String agent_name = settings.agentName;
                String agent_tel = settings.agentPhone;
                // Removes one oldest session when more than 100 exist before inserting, so the
                // table peaks at 101 rows: at 100 nothing is removed and the insert makes 101, and
                // the next start removes one and inserts one.
                if (chatDatabase.getChatTitleCount() > 100) {
                    chatDatabase.removeFirstChat();
                }
                // Stop time and connect time start as placeholders that endChat overwrites.
                chatDatabase.insertChatTitle(date, time, "00:00:00", "00:00:00", agent_name, agent_tel);
                addMessage(context.getResources().getString(R.string.system_message_start));
            }
        } catch (Exception error) {
            Logger.error("AnySupport", String.format("[Main] TextChatManager <error : %s>", error.toString()));
        }
    }

    public void endChat() {
        try {
            if (settings.getSaveChat(context)) {

                // Rebuilds the newest title, which is taken to be this session's row from
                // startChat, keeping its date, start time and agent fields and setting stop time
                // to now and connect time to the elapsed time.
                ChatListItem chatTitle = new ChatListItem(
                        chatDatabase.getLastChatId(),
                        chatDatabase.getLastChatDate(),
                        chatDatabase.getLastStartTime(),
                        getCurrentTime(),
                        getElapsedTime(),
                        chatDatabase.getLastAgentName(),
                        chatDatabase.getLastAgentTel()
                );

                chatDatabase.updateChatTitle(chatTitle);
                chatDatabase.insertChatContents(this.messages);
            }
        } catch (Exception error) {
            Logger.error("AnySupport", String.format("[Main] TextChatManager <error : %s>", error.toString()));
        }
    }

    /**
     * Records the message first, so it is logged even when the fallback screen-launch path runs
     * instead of the listener.
     */
    private void handleMessage(int code, String message) {
        addMessageEntry(message, code);

        if (listener != null) {
            listener.onChatEvent(code, message);

        } else if (code == 2) {
            settings.finishAllActivities();

            // In demo mode, activities are still closed but the chat screen is not opened.
            if (!BrandUtil.isDemoMode()) {
                Intent intent = new Intent(context, MainActivity.class);
                intent.putExtra("fragmentID", MainActivity.FragmentId.FRAGMENT_CHAT.ordinal());
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }
    }

    private String getCurrentDate() {
        // Dates are stored as year.month.day with dots, using Korean locale digits and ordering.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy.MM.dd", Locale.KOREA);
        Date currDate = new Date();
        String date = simpleDateFormat.format(currDate);

        return date;
    }

    private String getCurrentTime() {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        String timeText = simpleDateFormat.format(calendar.getTime());

        return timeText;
    }

    public String getElapsedTime() {
        // Converts the millisecond span to whole seconds; 3,725,000 ms is 3725 s, giving 1 h, 2
        // min and 5 s, shown as "01:02:05".
        long elapsedTime = (settings.endTime - settings.startTime) / 1000;

        long hour = elapsedTime / 60 / 60;
        long min = (elapsedTime / 60) % 60;
        long sec = elapsedTime % 60;

        // Hours are capped to two digits
        if (hour > 99) {
            // Only hours are capped, so a 100-hour session shows 99 with its real minutes and
            // seconds.
            hour = 99;
        }

        return String.format(Locale.getDefault(), "%02d:%02d:%02d", hour, min, sec);
    }
}
