/*
 * Holds the details of one saved chat session (its id, date, start, stop and connect times, and
 * the agent's name and phone). Every field is set once in the constructor and read through
 * getters. No setter exists, so a changed value needs a new object.
 */
package unnamed;

/**
 * The title of one saved chat session.
 */
public class ChatListItem {
    private int id;
    private String date;
    /**
     * The times are kept as the strings given, with no parsing or format check.
     */
    private String startTime;
    private String stopTime;
    private String connectTime;
    private String agentName;
    private String agentTel;

    public ChatListItem(int id, String date, String startTime, String stopTime, String connectTime, String agentName, String agentTel) {
        this.id = id;
        this.date = date;
        this.startTime = startTime;
        this.stopTime = stopTime;
        this.connectTime = connectTime;
        this.agentName = agentName;
        this.agentTel = agentTel;
    }

    public int getId() {
        return id;
    }

    /**
     * Returns the same id field as getId, so the two getters always agree.
     */
    public int getChatId() {
        return id;
    }

    public String getDate() {
        return date;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getStopTime() {
        return stopTime;
    }

    public String getConnectTime() {
        return connectTime;
    }

    public String getAgentName() {
        return agentName;
    }

    public String getAgentTel() {
        return agentTel;
    }
}
