package unnamed;

/**
 * Receives a chat event: its code and its message.
 */
public interface ChatEventListener {
	void onChatEvent(int code, String message);
}
