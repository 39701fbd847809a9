package unnamed;

/**
 * Holds one chat message's sender, text and timestamp.
 */
public class ChatMessage {

	private String sender;
	private String message;
	private long timestamp;
	
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
	
	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}
}
