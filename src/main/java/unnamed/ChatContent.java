/*
 * Holds one chat line, with no setters. getContent and getMessage return the same text, and
 * getFlag and getType return the same number.
 */
package unnamed;

/**
 * One chat line. flag (also read as type): 1 log, 2 received, 3 sent, 4 agent.
 */
public class ChatContent {
    private int id;
    private String content;
    private String time;
    private int flag;
    private int groupId;

    public ChatContent(int id, String content, String time, int flag, int groupId) {
        this.id = id;
        this.content = content;
        this.time = time;
        this.flag = flag;
        this.groupId = groupId;
    }

    public String getContent() {
        return content;
    }

    public String getMessage() {
        return content;
    }

    public String getTime() {
        return time;
    }

    public int getFlag() {
        return flag;
    }

    /**
     * Returns the same value as getFlag; ChatContentFragment reads it to pick the row layout.
     */
    public int getType() {
        return flag;
    }
}
